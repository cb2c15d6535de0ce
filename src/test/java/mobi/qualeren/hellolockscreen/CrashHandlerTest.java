/*
 * Checks, under Robolectric, that application start-up has made a CrashHandler the process-wide
 * default handler for exceptions that no thread catches.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * Only the hand-over is checked: the handler ends the process (System.exit), which would end
	 * the test run too.
	 */
	@Test
	public void theApplicationHandsUncaughtExceptionsToTheCrashHandler() {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}
}
