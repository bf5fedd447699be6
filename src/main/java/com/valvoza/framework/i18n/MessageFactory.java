/*
 * Builds ready-to-use Message objects for a class, always with the JVM default locale read once
 * when this class loads.
 */
package com.valvoza.framework.i18n;

import java.util.Locale;

/**
 * 
 * MessageFactory
 */
public class MessageFactory {

    private static Locale locale;

    static {
        locale = Locale.getDefault();
    }

    private MessageFactory() {
    }

    public static Message getMessage(Class<?> obj) {
        Message msg = new Message(locale, obj);
        msg.init();
        return msg;
    }

}
