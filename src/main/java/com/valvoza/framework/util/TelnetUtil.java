package com.valvoza.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetUtil {
    /**
     * Terminal type is sent during telnet option negotiation.
     */
    private TelnetClient telnet = new TelnetClient("VT220");
    private InputStream in;
    private PrintStream out;
    private char prompt = '$';

    /**
     * Constructor for TelnetUtil.
     * @param ip String
     * @param port int
     * @param user String
     * @param password String
     * @throws Exception
     */
    public TelnetUtil(String ip, int port, String user, String password) throws Exception {
        try {
            //连接到指定的telnet服务器
            telnet.connect(ip, port);
            //获处输入流。
            in = telnet.getInputStream();
            //获取输出流。
            out = new PrintStream(telnet.getOutputStream());
            //如果用户名为root则超级管理员
            prompt = user.equals("root") ? '#' : '$';
            //登陆到telnet服务器
            login(user, password);
        } catch (SocketException e) {
            e.printStackTrace();
            telnet.disconnect();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            telnet.disconnect();
            throw e;
        }
    }

    /**
     * Method login.
     * @param user String
     * @param password String
     * @throws IOException
     */
    private void login(String user, String password) throws IOException {
        //若以login: 结束，则输入用户名
        readUntil("login:");
        write(user);
        //若以Password: 结束，则输入密码。
        readUntil("Password:");
        write(password);
        //判断是否登陆成功
        String msg = readLoginResult(prompt + "");
        if (msg != null && msg.equals("LOGIN FAIL")) {
            throw new IOException("LOGIN FAIL");
        }
    }

    /**
     * Method readUntil.
     * @param pattern String
     * @return String
     * @throws IOException
     */
    private String readUntil(String pattern) throws IOException {
        try {
            // Only the last pattern char triggers the endsWith check, avoiding a full buffer scan
            // on each char.
            char lastChar = pattern.charAt(pattern.length() - 1);
            StringBuffer sb = new StringBuffer();
            int read = in.read();
            //流结束时返回已读取的内容
            while (read != -1) {
                char ch = (char) read;
                //将换行符转化为HTML换行符
                if(ch == '\n'){
                    // Newlines are stored as "<br/>", so a pattern containing '\n' can never
                    // match.
                    sb.append("<br/>");
                }else{
                    sb.append(ch);
                }
                //若最后一个字符匹配，则遍历结束。
                if(ch == lastChar && sb.toString().endsWith(pattern) ){
                    // Bytes were read one at a time as chars, so re-encoding with ISO8859-1
                    // recovers the raw bytes, then GBK decodes them.
                    return new String(sb.toString().getBytes("ISO8859-1"), "GBK");
                }
                read = in.read();
            }
            // Stream end returns what was read so far instead of failing.
            return new String(sb.toString().getBytes("ISO8859-1"), "GBK");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Method readLoginResult.
     * @param pattern String
     * @return String
     * @throws IOException
     */
    private String readLoginResult(String pattern) throws IOException {
        try {
            while (true){
                // Lines are read from the shared stream a byte at a time, so no bytes that later
                // reads need are held back.
                StringBuilder sb = new StringBuilder();
                int read = in.read();
                while (read != -1 && read != '\n') {
                    if (read != '\r') {
                        sb.append((char) read);
                    }
                    // A first login prints no "Last login" line: the prompt, which ends no line,
                    // shows the shell is up.
                    if (sb.toString().endsWith(pattern)) {
                        return "LOGIN SUC";
                    }
                    read = in.read();
                }
                String line = read == -1 && sb.length() == 0 ? null : sb.toString();
                // End of stream counts as failure. Other lines are skipped, so the loop only
                // returns on one of these two or on the prompt.
                if (line == null || line.toUpperCase().matches("(LOGIN)\\s*(INCORRECT|FAILS|FAIL)")) {
                    return "LOGIN FAIL";
                }
                if (line != null && line.toUpperCase().matches(".*(LAST)\\s*(LOGIN).*")) {
                    // Reading goes on up to the pattern, so the shell's first prompt is not left
                    // for the first command's reply.
                    readUntil(pattern);
                    return "LOGIN SUC";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Method write.
     * @param value String
     */
    private void write(String value) {
        out.println(value);
        out.flush();
    }

    /**
     * Method sendCommand.
     * @param command String
     * @return String
     * @throws IOException
     */
    public String sendCommand(String command) throws IOException {
        try {
            write(command);
            // Reply is read up to the prompt plus a space, e.g. "$ ", so a bare '$' inside the
            // output does not end the read.
            return readUntil(prompt + " ");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Method disconnect.
     * @throws IOException
     */
    public void disconnect() throws IOException {
        try {
            telnet.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
