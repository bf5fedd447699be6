/*
 * Wraps the resource bundle at "message/message" under the given class's package, loaded through
 * that class's loader for one locale; init must run before either getMessage, whose varargs form
 * fills placeholders with MessageFormat.
 */
package com.valvoza.framework.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * Message
 */
public class Message {

    private Locale locale;

    private Class<?> obj;

    private ResourceBundle bundle;

    Message(Locale locale, Class<?> obj) {
        this.locale = locale;
        this.obj = obj;
    }

    void init() {
        String path = this.obj.getPackage().getName().replace(".", "/") + "/message/message";
        this.bundle = ResourceBundle.getBundle(path, this.locale, this.obj.getClassLoader());
    }

    public String getMessage(String key) {
        return this.bundle.getString(key);
    }

    public String getMessage(String key, Object... parm) {
        return MessageFormat.format(this.getMessage(key), parm);
    }

}
