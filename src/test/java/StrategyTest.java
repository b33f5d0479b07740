/*
 * Checks the Advice that Strategy.getAdvice returns for a car floor, a direction flag, the riders
 * in the car and a last flag, with waiters placed on the desk that the Strategy reads. Each
 * instance has a fresh desk, strategy and empty rider list.
 */
import com.oocourse.elevator1.PersonRequest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Strategy.getAdvice on one desk; floor numbers are FnMap's, F1 is 5 and F3 is 7.
 */
class StrategyTest {
    private final RequestDesk requestDesk = new RequestDesk();
    private final Strategy strategy = new Strategy(requestDesk, 6);
    private final ArrayList<PersonRequest> curPersons = new ArrayList<>();

    @Test
    void overOnceInputHasEndedAndNobodyWaits() throws InterruptedException {
        requestDesk.setEnd(true);
        // With input ended and nobody on the desk or in the car, the advice is OVER.
        assertEquals(Advice.OVER, strategy.getAdvice(5, false, curPersons, false));
    }

    @Test
    void emptyCarTurnsTowardItsWaiterAndOpensInOnceFacingItsWay() throws InterruptedException {
        requestDesk.addRequest(new PersonRequest("F3", "F1", 1, 10, 1));
        // Behind the car, then at its floor going the other way, then at its floor going its way.
        assertEquals(Advice.REVERSE, strategy.getAdvice(5, false, curPersons, false));
        assertEquals(Advice.REVERSE, strategy.getAdvice(7, true, curPersons, false));
        assertEquals(Advice.OPENIN, strategy.getAdvice(7, false, curPersons, false));
    }

    @Test
    void emptyCarMovesTowardItsWaiterAndOpensForOneGoingItsWayOnTheWay()
            throws InterruptedException {
        requestDesk.addRequest(new PersonRequest("B2", "F1", 1, 50, 1));
        // The only waiter is at B2, below the car at F1, so the empty car moves toward it.
        assertEquals(Advice.MOVE, strategy.getAdvice(5, false, curPersons, false));
        requestDesk.addRequest(new PersonRequest("F1", "B4", 2, 1, 1));
        // A waiter at the car's floor going the car's way makes the car open, even though its
        // priority of 1 is below the first waiter's.
        assertEquals(Advice.OPENIN, strategy.getAdvice(5, false, curPersons, false));
    }

    @Test
    void loadedCarLetsOutBeforeLettingInElseMoves() throws InterruptedException {
        curPersons.add(new PersonRequest("F1", "F3", 1, 10, 1));
        requestDesk.addRequest(new PersonRequest("F2", "F5", 2, 10, 1));
        requestDesk.addRequest(new PersonRequest("F3", "F5", 3, 10, 1));
        // At F2 nobody leaves and waiter 2 boards, so OPENIN. At F3 rider 1 reaches its target and
        // the advice is OPEN. At floor 8 nobody leaves or waits, so the car moves on.
        assertEquals(Advice.OPENIN, strategy.getAdvice(6, true, curPersons, false));
        assertEquals(Advice.OPEN, strategy.getAdvice(7, true, curPersons, false));
        assertEquals(Advice.MOVE, strategy.getAdvice(8, true, curPersons, false));
    }
}
