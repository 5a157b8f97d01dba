/*
 * Runs a private prosody XMPP server on a free loopback port for the tests. The constructor writes
 * a config into a temporary directory and registers users. start launches the daemon and waits for
 * the port; stop kills it through its pid file. configure writes the custom.properties that
 * XmppManager and the boot path read, pointed at that port.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.Context;

import java.io.File;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The tests' own prosody on loopback, with its own config, port and data folder. */
class Prosody {
	final int port;
	private final File config;
	private final File pidfile;

	/** Registers each user with the password "secret". */
	Prosody(String... users) throws Exception {
		File dir = Files.createTempDirectory("prosody").toFile();
		// Binding port 0 and closing the socket at once yields a free port number for the config.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		config = new File(dir, "prosody.cfg.lua");
		pidfile = new File(dir, "prosody.pid");
		// Plain-text client login without encryption, matching the disabled security mode in
		// XmppManager; no server-to-server ports; only errors are logged, into the temporary
		// directory.
		String lua = "pidfile = \"" + pidfile + "\"\ndata_path = \"" + dir + "\"\nrun_as_root = true\n"
				+ "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
				+ "interfaces = { \"127.0.0.1\" }\nc2s_ports = { " + port + " }\ns2s_ports = { }\n"
				+ "log = { error = \"" + dir + "/error.log\" }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"posix\"; \"offline\" }\n"
				+ "authentication = \"internal_plain\"\nVirtualHost \"localhost\"\n";
		Files.write(config.toPath(), lua.getBytes(StandardCharsets.UTF_8));
		for (String user : users)
			run("prosodyctl", "--config", config.getPath(), "register", user, "localhost", "secret");
	}

	/** custom.properties as the boot receiver and the push service read it, pointed at a server on port. */
	static void configure(Context context, int port) throws Exception {
		try (OutputStream out = context.openFileOutput("custom.properties", Context.MODE_PRIVATE)) {
			// notificationId=alice names the user the boot path starts the push service for, as
			// the boot receiver test checks.
			out.write(("notificationService=com.zendetro.mobile.plugins.xmpp.XmppRemoteService\nnotificationId=alice\n"
					+ "xmppHost=localhost\nxmppPort=" + port + "\nxmppPassword=secret\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	void start() throws Exception {
		run("prosody", "--config", config.getPath(), "-D");
		try (Socket probe = new Socket("127.0.0.1", port)) {
			// prosody -D returns once its port is bound
		}
	}

	void stop() throws Exception {
		// Needs a prior start, since the pid is read from the pid file named in the config.
		String pid = new String(Files.readAllBytes(pidfile.toPath()), StandardCharsets.UTF_8).trim();
		run("kill", "-TERM", pid);
		// Waits up to 100 × 100 ms, about 10 seconds, for the pid file to disappear, and returns
		// even if it has not.
		for (int i = 0; i < 100 && pidfile.exists(); i++)
			Thread.sleep(100);
	}

	private static void run(String... command) throws Exception {
		// Output is discarded, so a failure shows only as the command line in the exception.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		if (process.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command) + " failed");
	}
}
