/*
 * Runs one shell command on a remote host over SSH with password login and writes the command's
 * standard output to the log line by line. The session and connection are closed whatever the
 * outcome. I/O failures are printed rather than thrown, and the caller gets no result.
 */
package com.valvoza.framework.util;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSHUtil {

	private static final Log log = LogFactory.getLog(SSHUtil.class);
	/**
	 * 登录到主机，并执行命令
	 * @param hostname
	 * @param username
	 * @param password
	 * @param sh
	 */
	public static void execSSHCommand(String hostname, String username, String password, String sh) {
		Connection conn = new Connection(hostname);
		Session ssh = null;
		
		try {
			// 连接
			conn.connect();
			// 进行认证
			boolean isconn = conn.authenticateWithPassword(username, password);
			// A rejected login is not an exception: the method prints a message and skips the
			// command.
			if (isconn) {
				System.out.println("已经连接OK");
				// 打开一个会话并执行命令
				ssh = conn.openSession();
				ssh.execCommand(sh);
				log.info(ssh.getExitSignal() + "========" + ssh.getExitStatus());
				// StreamGobbler drains stdout in the background so the remote side does not block
				// on a full buffer while lines are read here; only stdout is read.
				InputStream stdout=new StreamGobbler(ssh.getStdout());
				BufferedReader brs=new BufferedReader(new InputStreamReader(stdout));
				// 逐行记录命令输出
				while (true) {
					String line = brs.readLine();
					if (line == null) {
						break;
					}
					log.info(line);
				}
			} else {
				System.out.println("用户名称或者是密码不正确");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// ssh stays null when login fails or openSession throws, hence the check before
			// closing it.
			if (ssh != null) {
				ssh.close();
			}
			conn.close();
		}
		

	}

}
