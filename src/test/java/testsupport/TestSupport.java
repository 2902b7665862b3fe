package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.backend.IdNumber;

/** What the tests share: running the paused main looper, waiting on it, and ID numbers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle() {
        // Runs only tasks already due; the looper's clock does not move, so delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers from other threads (Volley, the host's network) reach the paused main looper: run it until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // With a zero step the clock never moves, so a condition that needs a delayed task never
        // holds.
        until(condition, Duration.ZERO);
    }

    /** As until(condition), moving the looper's clock by step each round (for delays and timers). */
    public static void until(BooleanSupplier condition, Duration step) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, about 10 seconds. The sleep gives other
        // threads time to post their answers.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        // Fails the test with an assertion error instead of returning when time runs out.
        assertTrue(condition.getAsBoolean());
    }

    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // A null answer counts as not yet arrived, so a null result fails the test.
        until(() -> answer.get() != null);
        return answer.get();
    }

    /** An 18-digit ID number with a good check digit for the birthday "yyyyMMdd". */
    public static String id(String birthday) {
        // id("19900101") is "110101" plus "19900101" plus "123" plus one check digit: 6 + 8 + 3 +
        // 1 = 18 characters, only when the birthday has 8 characters.
        String body = "110101" + birthday + "123";
        return body + IdNumber.checkDigit(body);
    }
}
