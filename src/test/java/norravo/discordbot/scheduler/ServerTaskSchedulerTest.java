/*
 * Checks that tasks handed in before runTasks wait for it, and that tasks handed in after start at
 * once. Each latch needs three runs, so it opens only if a task repeats at its 10 ms period.
 */
package norravo.discordbot.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ServerTaskSchedulerTest {

    private static TimerTask countDown(CountDownLatch latch) {
        return new TimerTask() {
            @Override
            public void run() {
                latch.countDown();
            }
        };
    }

    @Test
    void tasksHandedInBeforeAndAfterRunTasksRunRepeatedly() throws InterruptedException {
        ServerTaskScheduler scheduler = new ServerTaskScheduler();
        CountDownLatch before = new CountDownLatch(3);
        CountDownLatch after = new CountDownLatch(3);

        scheduler.addTask(countDown(before), 10);
        // Within 100 ms a 10 ms task would have run several times had it been started.
        Thread.sleep(100);
        assertEquals(3, before.getCount(), "nothing runs before runTasks");

        scheduler.runTasks();
        scheduler.addTask(countDown(after), 10);
        assertTrue(before.await(5, TimeUnit.SECONDS));
        assertTrue(after.await(5, TimeUnit.SECONDS));
    }
}
