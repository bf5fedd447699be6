/*
 * Starts an embedded Apache SSHD server that accepts one fixed account and runs each exec request
 * through /bin/sh, then checks that SSHUtil runs a command only with the right password, logs the
 * command's output lines and prints one line per call. The telnet tests log in to an outside
 * telnet daemon and to a scripted ServerSocket thread that replays a login exchange, and check how
 * TelnetUtil returns each command's output.
 */
package com.valvoza.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Test;

/**
 * SSHUtil against an SSH server on loopback port 22 (the port it always uses), and TelnetUtil
 * against the telnetd that .ci/run starts on 127.0.0.1:2323 for its throwaway account, and against
 * a scripted loopback server for a first login.
 */
public class RemoteTest {

	private static SshServer startSshServer() throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		// The RSA host key is generated at start, and only the rsa signature is offered.
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm("RSA");
		server.setKeyPairProvider(hostKey);
		// the SHA-1 key exchange and ssh-rsa host key that the old client offers
		server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				Arrays.asList(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
		server.setSignatureFactories(Arrays.<NamedFactory<org.apache.sshd.common.signature.Signature>>asList(BuiltinSignatures.rsa));
		// Only this one user and password pair is accepted.
		server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "s3cret".equals(password));
		// /bin/sh -c runs the command, so $((...)) arithmetic and redirections work on the server
		// side.
		server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		server.start();
		return server;
	}

	@Test
	public void sshRunsTheCommandAndLogsItsOutputOnlyWithTheRightPassword() throws Exception {
		File dir = Files.createTempDirectory("ssh").toFile();
		StringWriter log = new StringWriter();
		// "%m%n" puts each logged message on its own line, so the output lines line1 and line2
		// appear as consecutive lines.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger(SSHUtil.class).addAppender(appender);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		SshServer server = startSshServer();
		try {
			// System.out is swapped to catch what SSHUtil prints and is restored in finally before
			// any assertion.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			SSHUtil.execSSHCommand("127.0.0.1", "tester", "s3cret", "echo ran-$((6*7)) > " + dir + "/ok; echo line1; echo line2");
			SSHUtil.execSSHCommand("127.0.0.1", "tester", "wrong", "echo ran > " + dir + "/bad");
		} finally {
			System.setOut(stdout);
			server.stop();
			Logger.getLogger(SSHUtil.class).removeAppender(appender);
		}
		// ran-42 shows the shell evaluated 6*7 on the server side.
		assertEquals("ran-42\n", new String(Files.readAllBytes(new File(dir, "ok").toPath()), "UTF-8"));
		assertTrue(log.toString(), log.toString().contains("\nline1\nline2\n"));
		// The wrong password leaves no file behind.
		assertFalse(new File(dir, "bad").exists());
		// Carriage returns are stripped so the two printed lines compare the same whatever line
		// separator was used.
		assertEquals("已经连接OK\n用户名称或者是密码不正确\n", printed.toString("UTF-8").replace("\r", ""));
	}

	private static final String TELNET_USER = "valvoza_tel";
	private static final String TELNET_PASSWORD = "telnet-pass1";

	@Test
	public void telnetLogsInRunsCommandsAndReadsTheirOutput() throws Exception {
		TelnetUtil telnet = new TelnetUtil("127.0.0.1", 2323, TELNET_USER, TELNET_PASSWORD);
		try {
			// each reply holds its own command's output and ends at the next "$ " prompt
			String reply = telnet.sendCommand("echo hello-$((40+2))");
			// Each output line comes back ending in "\r<br/>".
			assertTrue(reply, reply.contains("hello-42\r<br/>") && reply.endsWith("$ "));
			reply = telnet.sendCommand("echo done-$((1+1))");
			assertTrue(reply, reply.contains("done-2\r<br/>") && reply.endsWith("$ "));
		} finally {
			telnet.disconnect();
		}
		try {
			// The constructor logs in, so a wrong password fails there with an IOException whose
			// message is "LOGIN FAIL".
			new TelnetUtil("127.0.0.1", 2323, TELNET_USER, "wrong");
			fail("logged in with a wrong password");
		} catch (IOException expected) {
			assertEquals("LOGIN FAIL", expected.getMessage());
		}
	}

	/**
	 * The timeout stops the test if TelnetUtil waits for a line the script never sends.
	 */
	@Test(timeout = 10000)
	public void telnetLogsInAtThePromptWhenNoLastLoginLineComes() throws Exception {
		// Port 0 picks a free port; the loopback address keeps it local to this machine.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket client = server.accept()) {
				// ISO8859-1 maps each byte to one char.
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO8859-1"));
				OutputStream out = client.getOutputStream();
				// Each text is sent and then one line from the client is awaited: the user name,
				// the password, the command, and finally the hang-up.
				for (String text : new String[] { "login: ", "Password: ", "\r\nWelcome\r\n$ ", "ran\r\n$ " }) {
					out.write(text.getBytes("ISO8859-1"));
					out.flush();
					in.readLine();
				}
			} catch (IOException e) {
				// the client hung up
			}
		}).start();
		TelnetUtil telnet = new TelnetUtil("127.0.0.1", server.getLocalPort(), "first", "pw");
		try {
			String reply = telnet.sendCommand("run");
			// The server's "\r\n" reaches the reply as "\r<br/>", followed by the next prompt.
			assertTrue(reply, reply.endsWith("ran\r<br/>$ "));
		} finally {
			telnet.disconnect();
			server.close();
		}
	}
}
