/*
 * Chooses the next action for an elevator from its floor, direction, riders and door state. With
 * an empty car it blocks until someone waits, then heads toward, turns for, or picks up the
 * highest-priority waiter; it returns OVER only after input ends. With riders aboard it drops off
 * first, then boards when RequestDesk.canOpenForIn allows it, and otherwise keeps moving.
 */
import com.oocourse.elevator1.PersonRequest;

import java.util.ArrayList;

public class Strategy {  //电梯策略
    private final RequestDesk requestDesk;
    private final int capacity;

    public Strategy(RequestDesk requestDesk, int capacity) {
        this.requestDesk = requestDesk;
        this.capacity = capacity;
    }

    public Advice getAdvice(int curFloor, boolean up,
                            ArrayList<PersonRequest> curPersons,
                            boolean open) throws InterruptedException {
        //电梯可以进行的动作：move reverse open openIN 但其实后两个可以合起来
        if (curPersons.isEmpty()) {  //电梯中暂时没人
            // Blocks while the queue is empty and input has not ended; a null result means both
            // hold.
            PersonRequest person = requestDesk.peekHighestPriorityRequest(true);  //询问场内是否有人要乘电梯
            if (person == null) {
                return Advice.OVER;
            } else if (FnMap.floorToNumber(person.getFromFloor()) == curFloor) {  //发现场内有人要在此乘电梯
                // For example, at floor 5 going down with a waiter from F1 to F3 (7), the result
                // is REVERSE, and the next call returns OPENIN.
                if ((FnMap.floorToNumber(person.getToFloor()) > curFloor && up)
                        || FnMap.floorToNumber(person.getToFloor()) < curFloor && !up) {  //该人必须乘坐电梯的方向
                    return Advice.OPENIN;  //让乘客进入
                } else {
                    return Advice.REVERSE;  //改变电梯运动方向
                }
            } else if ((FnMap.floorToNumber(person.getFromFloor()) > curFloor && up)  //该人在电梯运行方向的前方
                    || FnMap.floorToNumber(person.getFromFloor()) < curFloor && !up) {
                // 电梯的方向需要跟人一致
                if (requestDesk.canOpenForIn(curPersons, curFloor, up, open)) {
                    return Advice.OPENIN;
                }
                return Advice.MOVE;
            } else {
                return Advice.REVERSE;  //改变电梯运动方向
            }
        } else {
            // Drop-offs come first, and getOpen(true) then also boards anyone who fits.
            if (canOpenForOut(FnMap.numberToFloor(curFloor), curPersons)) {
                return Advice.OPEN;  //电梯到达此层，有乘客需要下客
            }
            if (requestDesk.canOpenForIn(curPersons, curFloor, up, open)) {
                return Advice.OPENIN;
            }
            return Advice.MOVE;
        }
    }

    /* just help to open */
    private boolean canOpenForOut(String curFloor, /* just String, not FnMap.Floor */
                                  ArrayList<PersonRequest> persons) {
        // Compares floor names as strings against the destination of each rider.
        for (PersonRequest person : persons) {
            if (person.getToFloor().equals(curFloor)) {
                return true;
            }
        }
        return false;
    }

}
