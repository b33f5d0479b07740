/*
 * Tests RequestDesk on its own: the canOpenForIn check, getIn's split into riders going out and
 * riders coming in, and the blocking peek. Every instance has a fresh desk and an Elevator built
 * on a Strategy for that same desk. The elevator is never started, only passed to getIn. Riders
 * already in the car come from the riders helper, and waiters go on the desk through addRequest.
 */
import com.oocourse.elevator1.PersonRequest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Boarding, swapping and waiting on one desk; floor numbers are FnMap's, F1 is 5 and F3 is 7.
 */
class RequestDeskTest {
    private final RequestDesk requestDesk = new RequestDesk();
    private final Elevator elevator = new Elevator(1, 6, 5, new Strategy(requestDesk, 6),
            requestDesk);

    /** Riders from F1 to F5 with the given priorities, ids 101 and on. */
    private static ArrayList<PersonRequest> riders(int... priorities) {
        ArrayList<PersonRequest> riders = new ArrayList<>();
        for (int priority : priorities) {
            // The ids follow the list size, so riders(30, 20, 10) gives priority 10 to id 103.
            riders.add(new PersonRequest("F1", "F5", 101 + riders.size(), priority, 1));
        }
        return riders;
    }

    @Test
    void opensForWaitersWhoFitOrOutrankARiderUnlessFullAndClosed()
            throws InterruptedException {
        requestDesk.addRequest(new PersonRequest("F3", "F5", 1, 50, 1));
        // The waiter's 50 outranks every rider. With five riders the result follows the third
        // argument; with six it is false unless the fourth argument is true.
        assertTrue(requestDesk.canOpenForIn(riders(10, 10, 10, 10, 10), 7, true, false));
        assertFalse(requestDesk.canOpenForIn(riders(10, 10, 10, 10, 10), 7, false, false));
        assertFalse(requestDesk.canOpenForIn(riders(10, 10, 10, 10, 10, 10), 7, true, false));
        assertTrue(requestDesk.canOpenForIn(riders(10, 10, 10, 10, 10, 10), 7, true, true));
        // These waiters all have priority 10, equal to the riders, so none of them outranks a
        // rider.
        for (int id = 2; id <= 7; id++) {
            requestDesk.addRequest(new PersonRequest("F3", "F5", id, 10, 1));
        }
        // Seven wait and none outranks a rider, yet the empty car has room.
        assertTrue(requestDesk.canOpenForIn(riders(), 7, true, false));
    }

    @Test
    void getInBoardsAllWhoFitAndGoTheCarsWay() throws InterruptedException {
        PersonRequest up = new PersonRequest("F1", "F5", 1, 10, 1);
        PersonRequest down = new PersonRequest("F1", "B2", 2, 10, 1);
        requestDesk.addRequest(up);
        requestDesk.addRequest(down);
        // Index 0 of the result holds riders going out and index 1 holds waiters coming in; the
        // down-going waiter stays on the desk.
        ArrayList<ArrayList<PersonRequest>> outIn =
                requestDesk.getIn(false, true, 1, riders(10), 5, elevator);
        assertEquals(Collections.emptyList(), outIn.get(0));
        assertEquals(Collections.singletonList(up), outIn.get(1));
        // The desk is not empty, so peek(false) returns at once.
        assertSame(down, requestDesk.peekHighestPriorityRequest(false));
    }

    @Test
    void getInSwapsTheLowestRiderOutToWaitFromHere() throws InterruptedException {
        // The lowest priority here is 10, at index 2, which is id 103; the single waiter at 35
        // swaps out only that rider.
        ArrayList<PersonRequest> curPersons = riders(30, 20, 10, 40, 50, 60);
        PersonRequest waiter = new PersonRequest("F3", "F6", 1, 35, 1);
        requestDesk.addRequest(waiter);
        ArrayList<ArrayList<PersonRequest>> outIn =
                requestDesk.getIn(true, true, 1, curPersons, 7, elevator);
        assertEquals(Collections.singletonList(curPersons.get(2)), outIn.get(0));
        assertEquals(Collections.singletonList(waiter), outIn.get(1));
        // The swapped rider comes back as a waiter from the current floor, F3, to its own target
        // F5, with the same id and priority.
        PersonRequest back = requestDesk.peekHighestPriorityRequest(false);
        assertEquals(Arrays.asList(103, "F3", "F5", 10), Arrays.asList(back.getPersonId(),
                back.getFromFloor(), back.getToFloor(), back.getPriority()));
    }

    @Test
    void peekWaitsUntilARequestIsAddedOrTheEndIsSet() throws Exception {
        RequestDesk endingDesk = new RequestDesk();
        // Two threads, so both peeks can block at once.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<PersonRequest> added = pool.submit(
                    () -> requestDesk.peekHighestPriorityRequest(true));
            Future<PersonRequest> ended = pool.submit(
                    () -> endingDesk.peekHighestPriorityRequest(true));
            Thread.sleep(300);
            // After 300 ms both peeks must still be blocked on their empty desks.
            assertFalse(added.isDone() || ended.isDone(), "did not wait");
            PersonRequest person = new PersonRequest("F1", "F5", 1, 10, 1);
            requestDesk.addRequest(person);
            endingDesk.setEnd(true);
            assertSame(person, added.get(60, TimeUnit.SECONDS));
            // setEnd wakes the peek on the empty desk, and it returns null.
            assertNull(ended.get(60, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts a peek that is still blocked after a failed assertion.
            pool.shutdownNow();
        }
    }
}
