/*
 * Runs one elevator as a thread. Each pass asks Strategy for an Advice based on the floor,
 * direction, riders and door state, then carries out that one action: MOVE steps a floor and
 * prints ARRIVE, REVERSE flips direction, OPEN drops riders off before boarding, and OPENIN only
 * boards. Boarding and swapping riders are worked out by RequestDesk.getIn, which can print OPEN
 * itself and update this elevator through setOpenTime and setOpen. All timing comes from two
 * timestamps returned by TimableOutput: each move waits 400 ms after the last ARRIVE or CLOSE, and
 * each door stays open 400 ms after its OPEN.
 */
import com.oocourse.elevator1.PersonRequest;
import com.oocourse.elevator1.TimableOutput;

import java.util.ArrayList;

public class Elevator extends Thread {
    private final RequestDesk requestDesk;
    private final int id;
    private final int capacity;
    /**
     * Strategy and RequestDesk receive this same list and only read it; only this thread adds or
     * removes riders.
     */
    private final ArrayList<PersonRequest> curPersons;
    private int curFloor;
    private boolean up;
    private boolean open;
    private final Strategy strategy;
    /**
     * Timestamp of the last ARRIVE or CLOSE line, which starts the 400 ms travel window for the
     * next floor.
     */
    private long lastMoveOrClose;
    /**
     * Timestamp of the last OPEN line, set here or by RequestDesk.getIn through setOpenTime; the
     * door stays open until 400 ms after it.
     */
    private long openTime;

    public Elevator(int id, int capacity, int curFloor,
                    Strategy strategy, RequestDesk requestDesk) {
        lastMoveOrClose = System.currentTimeMillis();
        this.requestDesk = requestDesk;
        this.id = id;
        this.capacity = capacity;
        curPersons = new ArrayList<>();  //放乘客（已经在电梯里的乘客）
        this.curFloor = curFloor;  //电梯楼层,都是从5楼开始
        this.strategy = strategy;
        this.up = false;  //电梯运行方向,默认向下
        this.open = false;  //是否开门
    }

    @Override
    public void run() {  //启动线程时自动调用
        Advice advice;  //电梯须要给出意见
        // Strategy returns OVER only when its blocking peek returns null, and that happens only
        // once the queue is empty and input has ended, so OVER always leads to the break.
        while (true) {
            try {
                advice = strategy.getAdvice(curFloor, up, curPersons, open);  //调用具体策略，封装成对象，以后可以直接调用策略中的方法
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (advice == Advice.OVER) {  //没有乘客的情况下
                if (requestDesk.isEnd()) {
                    break;
                }
                continue;
            }
            if (advice == Advice.MOVE) {
                try {
                    getMove();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }

            if (advice == Advice.REVERSE) {
                // Only the flag changes; nothing is printed and the floor stays the same.
                this.up = !this.up;
                continue;
            }
            if (advice == Advice.OPEN) {  //下客
                try {
                    getOpen(true);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }
            if (advice == Advice.OPENIN) {  //接人
                try {
                    getOpen(false);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void getMove() throws InterruptedException {
        try {
            // Sleeps for whatever is left of the 400 ms window, e.g. 150 ms after a CLOSE it
            // sleeps 250 ms; past the window it does not sleep at all.
            if (400L - (System.currentTimeMillis() - lastMoveOrClose) > 0) {
                sleep(400L - (System.currentTimeMillis() - lastMoveOrClose));  //电梯移动时间
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        //因为用可能会遇到场内电梯里的人已经满了 但因为 reverse 把它还在等的人捡起来的情况
        if (!requestDesk.canOpenForIn(curPersons, curFloor, up, open)) {  //不能接人
            move();  //继续move
        } else {
            // When boarding is possible, getIn opens the door and getOpen ends by printing CLOSE,
            // which resets lastMoveOrClose, so the recursive call waits a full new 400 ms before
            // it checks again and moves.
            getOpen(false);  //开门接人
            getMove();  //再次移动
        }
    }

    /**
     * Floor numbers are consecutive (see FnMap), so adding or subtracting one reaches the adjacent
     * floor.
     */
    private void move() throws InterruptedException {  //移动
        if (up) {
            curFloor++;  //更新楼层信息
        } else {
            curFloor--;
        }
        if (400L - (System.currentTimeMillis() - lastMoveOrClose) > 0) {
            sleep(400L - (System.currentTimeMillis() - lastMoveOrClose));  //电梯移动时间
        }
        // The ARRIVE timestamp starts the travel window for the next move.
        lastMoveOrClose = TimableOutput.println(
                "ARRIVE-" + FnMap.numberToFloor(curFloor) + "-" + id);

    }

    /**
     * Called by RequestDesk.getIn when it prints OPEN, so the elevator's door timer matches the
     * printed line.
     */
    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * With canGetOut set, riders leave first and the door is opened by getOut; otherwise getIn
     * opens it, and only when someone can board.
     */
    private void getOpen(boolean canGetOut) throws InterruptedException {  //开门 下人 接人 关门
        String curFloorString = FnMap.numberToFloor(curFloor);
        if (canGetOut) {  //是否能下人
            getOut(curFloorString);
        }
        //这段代码用于从请求桌获取需要接上电梯的乘客信息。
        ArrayList<ArrayList<PersonRequest>> inOutPersons =
                requestDesk.getIn(open, up, id, curPersons, curFloor, this);
        ArrayList<PersonRequest> outPersons = inOutPersons.get(0);  //交由requestDesk处理
        ArrayList<PersonRequest> inPersons = inOutPersons.get(1);
        //被换下的乘客出电梯，新乘客进电梯
        for (PersonRequest person : outPersons) {
            curPersons.remove(person);
            TimableOutput.println(
                    "OUT-" + person.getPersonId() + "-" + curFloorString + "-" + id);
        }
        for (PersonRequest person : inPersons) {
            curPersons.add(person);
            TimableOutput.println(
                    "IN-" + person.getPersonId() + "-" + curFloorString + "-" + id);
        }
        // Keeps the door open at least 400 ms after OPEN, e.g. if OPEN was at t and the code
        // reaches this point at t+100, it sleeps 300 ms.
        if (400L - (System.currentTimeMillis() - openTime) > 0) {
            sleep(400L - (System.currentTimeMillis() - openTime));
        }
        // Someone may have joined the queue during the wait. Because the door is still open, getIn
        // will not print a second OPEN, and the recursion keeps the door open for them.
        if (requestDesk.canOpenForIn(curPersons, curFloor, up, open)) {  //判断能否接人
            getOpen(false);  //再次开门
        } else if (open) {
            lastMoveOrClose = TimableOutput.println("CLOSE-" + curFloorString + "-" + id);
            open = false;
        }
    }

    /**
     * Opens the door if it is closed, lets off every rider whose destination is this floor, and
     * turns the car toward the next person to serve when it becomes empty.
     */
    private void getOut(String curFloorString) throws InterruptedException {
        if (!open) {
            openTime = TimableOutput.println("OPEN-" + curFloorString + "-" + id);
            open = true;
        }
        ArrayList<PersonRequest> personsOut = new ArrayList<>();
        for (PersonRequest person : curPersons) {
            if (person.getToFloor().equals(curFloorString)) {
                personsOut.add(person);  //凡是要出去的人都加进去
                TimableOutput.println(
                        "OUT-" + person.getPersonId() + "-" + curFloorString + "-" + id);
            }
        }
        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        curPersons.removeAll(personsOut);
        if (curPersons.isEmpty()) {
            //更新运行方向，用于getIn换人时候进的人
            PersonRequest targetPerson = requestDesk.peekHighestPriorityRequest(false);
            // Nobody is waiting, so the door is held for its 400 ms and then closed here.
            if (targetPerson == null) {
                if (400L - (System.currentTimeMillis() - openTime) > 0) {
                    sleep(400L - (System.currentTimeMillis() - openTime));
                }
                lastMoveOrClose = TimableOutput.println("CLOSE-" + curFloorString + "-" + id);
                open = false;
            } else if (!targetPerson.getFromFloor().equals(curFloorString)) {
                // Points the car toward the waiter's start floor, e.g. at floor 5 going down with
                // a waiter at F3 (7), up becomes true.
                if ((FnMap.floorToNumber(targetPerson.getFromFloor()) > curFloor && !up)
                        || (FnMap.floorToNumber(targetPerson.getFromFloor()) < curFloor && up)) {
                    up = !up;  //去不同的人中记录乘客的from/to 进行升降判断
                }
            } else if ((FnMap.floorToNumber(targetPerson.getToFloor()) > curFloor && !up)
                    || (FnMap.floorToNumber(targetPerson.getToFloor()) < curFloor && up)) {
                //注意else if,表示只会进入一个，而getOut和getIn是两个不同的地方，不用担心reverse两次
                up = !up;
            }
        }
    }

}
