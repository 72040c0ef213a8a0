/*
 * Base for tests that need the local HTTP server StandInServer: one server runs per test class on
 * the fixed port, and the cached storage choice is cleared before each test.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import standin.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests against the stand-in server, each as a new launch that chooses its storage anew. */
public abstract class StandInServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start(StandInServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Before
	public void newLaunch() throws Exception {
		new StorageTest().forgetStorageChoice();
	}
}
