/*
 * Runs the whole program end to end. Each test puts a byte array or a pipe in place of System.in
 * and an in-memory buffer in place of System.out, then calls MainClass.main. It keeps the Elevator
 * and InputHandler threads that are alive at that point and joins them before reading the log.
 * Helpers strip each line's timestamp and pick one car's events by their trailing id, so the
 * assertions compare plain event lists. Tests that use a pipe write requests while the program
 * runs, wait on the log with await, and close the pipe to end the input.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a job, each through MainClass.main: the requests go in through System.in and the log
 * is read back from System.out once the threads that main started have ended.
 */
class ElevatorJobsTest {
    // Only a guard against a run that never ends; a working run takes a few seconds.
    private static final long HANG = 60_000L;
    /**
     * Saved when the instance is built, before start replaces either stream, so restore can put
     * the originals back; JUnit builds a new instance for every test.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;
    /**
     * Holds everything the program prints; ByteArrayOutputStream methods are synchronized, so
     * await can read it while the program's threads write.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private List<Thread> threads;

    @AfterEach
    void restore() {
        // Runs after every test, failed ones too, so later tests and JUnit's own output do not go
        // to a replaced stream.
        System.setIn(stdin);
        System.setOut(stdout);
    }

    /**
     * Starts main on the given input and keeps the Elevator and InputHandler threads it started.
     */
    private void start(InputStream in) {
        System.setIn(in);
        // Autoflush pushes each println into the log at once, which await depends on.
        System.setOut(new PrintStream(log, true));
        MainClass.main(new String[0]);
        // Thread.getAllStackTraces lists only live threads, so this runs right after main returns;
        // the class filter leaves out JUnit's threads and any other threads.
        threads = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof Elevator || t instanceof InputHandler)
                .collect(Collectors.toList());
    }

    private List<String> run(String requests) throws InterruptedException {
        start(new ByteArrayInputStream(requests.getBytes()));
        return finish();
    }

    /**
     * Starts main on a pipe and returns its end to write requests to while the program runs.
     */
    private PrintStream startOnPipe() throws IOException {
        // Reads from the PipedInputStream block until the test writes or closes the pipe, and
        // closing it gives the program end of input.
        PipedOutputStream pipe = new PipedOutputStream();
        start(new PipedInputStream(pipe));
        return new PrintStream(pipe, true);
    }

    /**
     * Waits for the threads to end and returns the log, one line an event, e.g.
     * "[   0.4050]ARRIVE-F2-1".
     */
    private List<String> finish() throws InterruptedException {
        for (Thread thread : threads) {
            // The join is bounded by HANG, so a thread that never ends fails the test instead of
            // blocking the suite.
            thread.join(HANG);
            assertFalse(thread.isAlive(), thread.getName() + " did not end");
        }
        // Trim drops the final line break, so split leaves no empty last element; \R matches any
        // line break.
        return Arrays.asList(log.toString().trim().split("\\R"));
    }

    private void await(String event) throws InterruptedException {
        long hang = System.currentTimeMillis() + HANG;
        // Matching between ']' and the newline needs the whole event, so ARRIVE-F2-1 does not
        // match inside ARRIVE-F2-12.
        while (!log.toString().contains("]" + event + "\n")) {
            assertTrue(System.currentTimeMillis() < hang, "no " + event);
            Thread.sleep(10);
        }
    }

    private static List<String> events(List<String> lines) {
        // Keeps the text after the first ']', so "[   0.4050]ARRIVE-F2-1" becomes "ARRIVE-F2-1".
        return lines.stream().map(line -> line.substring(line.indexOf(']') + 1))
                .collect(Collectors.toList());
    }

    private static List<String> car(List<String> events, int id) {
        // The car id is the last field and a hyphen comes before it, so id 1 matches "OUT-1-F4-1"
        // and not "ARRIVE-F2-11".
        return events.stream().filter(e -> e.endsWith("-" + id)).collect(Collectors.toList());
    }

    @Test
    void carTurnsToFetchItsRiderAndCarriesItFloorByFloor() throws InterruptedException {
        // From the expected trace, the car starts at F1 and goes up to fetch the rider, then goes
        // down with no floor between F1 and B1.
        List<String> lines = run("1-PRI-10-FROM-F3-TO-B2-BY-1\n");
        assertEquals(Arrays.asList("ARRIVE-F2-1", "ARRIVE-F3-1", "OPEN-F3-1", "IN-1-F3-1",
                "CLOSE-F3-1", "ARRIVE-F2-1", "ARRIVE-F1-1", "ARRIVE-B1-1", "ARRIVE-B2-1",
                "OPEN-B2-1", "OUT-1-B2-1", "CLOSE-B2-1"), events(lines));
        // A move takes 400 ms from the last ARRIVE or CLOSE, and the door stays open 400 ms.
        double lastStop = 0;
        double opened = 0;
        for (String line : lines) {
            // Reads the seconds between '[' and ']'.
            double time = Double.parseDouble(line.substring(1, line.indexOf(']')));
            if (line.contains("]ARRIVE") || line.contains("]CLOSE")) {
                // An ARRIVE is timed from the last ARRIVE or CLOSE, and a CLOSE from its OPEN. The
                // first ARRIVE is timed from zero. The 0.3999 bound allows for the four-decimal
                // rounding, so OPEN at 0.8000 and CLOSE at 1.2000 pass.
                assertTrue(time - (line.contains("]ARRIVE") ? lastStop : opened) > 0.3999, line);
                lastStop = time;
            } else if (line.contains("]OPEN")) {
                opened = time;
            }
        }
    }

    @Test
    void carsServeTheirOwnRequestsAtTheSameTime() throws InterruptedException {
        List<String> events = events(run("1-PRI-5-FROM-F1-TO-F4-BY-2\n"
                + "2-PRI-5-FROM-F1-TO-B3-BY-5\n"));
        List<String> two = car(events, 2);
        List<String> five = car(events, 5);
        assertEquals(Arrays.asList("OPEN-F1-2", "IN-1-F1-2", "CLOSE-F1-2", "ARRIVE-F2-2",
                "ARRIVE-F3-2", "ARRIVE-F4-2", "OPEN-F4-2", "OUT-1-F4-2", "CLOSE-F4-2"), two);
        assertEquals(Arrays.asList("OPEN-F1-5", "IN-2-F1-5", "CLOSE-F1-5", "ARRIVE-B1-5",
                "ARRIVE-B2-5", "ARRIVE-B3-5", "OPEN-B3-5", "OUT-2-B3-5", "CLOSE-B3-5"), five);
        // If car 2's and car 5's events add up to every event, then no other car logged anything.
        assertEquals(two.size() + five.size(), events.size(), "another car moved");
        // Both ride at once: each boards before the other gets out.
        assertTrue(events.indexOf("IN-1-F1-2") < events.indexOf("OUT-2-B3-5"));
        assertTrue(events.indexOf("IN-2-F1-5") < events.indexOf("OUT-1-F4-2"));
    }

    @Test
    void higherPriorityBoardsFirstAndSwapsALowerRiderOut() throws InterruptedException {
        // All wait above F1, so every request is in before the car gets to them.
        String[] targets = {"", "F6", "F6", "F6", "F6", "F6", "F4", "F6", "F6", "F7", "F7"};
        List<String> events = events(run("1-PRI-40-FROM-F2-TO-F6-BY-1\n"
                + "2-PRI-40-FROM-F2-TO-F6-BY-1\n3-PRI-40-FROM-F2-TO-F6-BY-1\n"
                + "4-PRI-40-FROM-F2-TO-F6-BY-1\n5-PRI-10-FROM-F2-TO-F6-BY-1\n"
                + "6-PRI-40-FROM-F2-TO-F4-BY-1\n7-PRI-1-FROM-F2-TO-F6-BY-1\n"
                + "8-PRI-1-FROM-F2-TO-F6-BY-1\n9-PRI-20-FROM-F4-TO-F7-BY-1\n"
                + "10-PRI-20-FROM-F4-TO-F7-BY-1\n"));
        int inside = 0;
        List<String> boarded = new ArrayList<>();
        for (String event : events) {
            // Keeps a running count of riders inside the car, which the next line caps at six.
            inside += event.startsWith("IN") ? 1 : event.startsWith("OUT") ? -1 : 0;
            assertTrue(inside <= 6, "more than six inside at " + event);
            if (event.startsWith("IN")) {
                // The second field of "IN-5-F2-1" is the rider id.
                boarded.add(event.split("-")[1]);
            }
        }
        // Compared as a set, since the order among the first six boardings is not fixed; riders 7
        // and 8, at priority 1, must not be among them.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6")),
                new HashSet<>(boarded.subList(0, 6)));
        // At F4 rider 6 leaves, and 9 and 10 outrank rider 5, who goes out to wait there.
        int f4 = events.indexOf("OPEN-F4-1");
        assertEquals(Arrays.asList("OPEN-F4-1", "OUT-6-F4-1", "OUT-5-F4-1", "IN-9-F4-1",
                "IN-10-F4-1", "CLOSE-F4-1"), events.subList(f4, f4 + 6));
        // Rider 5 boards again at F4 after the door opened there, and by targets still ends at F6.
        assertTrue(events.lastIndexOf("IN-5-F4-1") > f4);
        for (int id = 1; id < targets.length; id++) {
            String prefix = "OUT-" + id + "-";
            // The reduce keeps the last matching event; "never out" makes the assertion fail with
            // a readable value.
            String last = events.stream().filter(e -> e.startsWith(prefix)).reduce((a, b) -> b)
                    .orElse("never out");
            assertEquals(prefix + targets[id] + "-1", last);
        }
    }

    @Test
    void requestsThatComeWhileIdleOrMovingAreServed() throws Exception {
        PrintStream requests = startOnPipe();
        requests.println("1-PRI-5-FROM-F2-TO-F4-BY-3");
        // Waits until rider 1 is aboard and the car has left F2, so request 2 comes while the car
        // is busy; the trace shows the car first reaches F4, then comes back for it.
        await("CLOSE-F2-3");
        requests.println("2-PRI-5-FROM-F3-TO-F1-BY-3");
        // Closing the pipe ends the input, which lets the threads finish once rider 2 is out.
        requests.close();
        assertEquals(Arrays.asList("ARRIVE-F2-3", "OPEN-F2-3", "IN-1-F2-3", "CLOSE-F2-3",
                "ARRIVE-F3-3", "ARRIVE-F4-3", "OPEN-F4-3", "OUT-1-F4-3", "CLOSE-F4-3",
                "ARRIVE-F3-3", "OPEN-F3-3", "IN-2-F3-3", "CLOSE-F3-3", "ARRIVE-F2-3",
                "ARRIVE-F1-3", "OPEN-F1-3", "OUT-2-F1-3", "CLOSE-F1-3"), events(finish()));
    }

    @Test
    void threadsEndOnceInputHasEndedAndEveryRiderIsOut() throws Exception {
        PrintStream requests = startOnPipe();
        requests.println("1-PRI-5-FROM-F1-TO-F2-BY-4");
        await("CLOSE-F2-4");
        // The pause gives any thread that wrongly ends when idle time to end before the check
        // below.
        Thread.sleep(500);
        assertEquals(7, threads.size());
        assertTrue(threads.stream().allMatch(Thread::isAlive), "a thread ended before the input");
        requests.close();
        finish();
    }
}
