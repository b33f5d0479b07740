/*
 * Holds the waiting passengers of one elevator, shared between the input thread, which adds
 * people, and that elevator's thread, which checks, boards and re-queues them. A
 * ReentrantReadWriteLock guards the queue: queries take the read lock, while changes and blocking
 * waits use the write lock and its notEmpty condition. getIn decides who boards and who is bumped,
 * keeps at most six people in the car and favours higher priority. Bumped riders are queued again
 * from the floor where they got off.
 */
import com.oocourse.elevator1.PersonRequest;
import com.oocourse.elevator1.TimableOutput;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RequestDesk {  //每部电梯都有一个自己的请求桌，存放等待该电梯的乘客
    private final ArrayList<PersonRequest> waitingPersons;//等待队列
    private final ReentrantReadWriteLock rwLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final Condition notEmpty;
    private boolean isEnd;  //表示读入完成

    public RequestDesk() {
        this.waitingPersons = new ArrayList<>();
        this.rwLock = new ReentrantReadWriteLock();
        this.writeLock = rwLock.writeLock();
        this.readLock = rwLock.readLock();
        // The condition comes from the write lock because the read lock of a
        // ReentrantReadWriteLock does not support conditions.
        this.notEmpty = writeLock.newCondition();
        this.isEnd = false;
    }

    public void addRequest(PersonRequest person) throws InterruptedException {
        writeLock.lock();  //写锁
        try {
            waitingPersons.add(person);  //把请求的person添加到该电梯的正在等待队列
            // One waiter is enough here, because only the one elevator thread blocks on this desk.
            notEmpty.signal();  //这一步在保证电梯正在等待人加入的时候线程被唤醒，notempty用于标识场内有无人等待
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns true only when nobody on this floor can board in the current direction and no
     * waiting person starts above curFloor; the direction is not used in the second check.
     */
    public boolean needReverse(int curFloor, boolean up) {  //电梯需要换方向
        readLock.lock();
        try {
            if (personsCanGetIn(curFloor, up).isEmpty()) {
                for (PersonRequest person : waitingPersons) {
                    if ((FnMap.floorToNumber(person.getFromFloor()) > curFloor)) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Lists waiting people who start on curFloor and whose trip goes the current way, e.g. at
     * floor 5 going up, a person from F1 to F3 (7) is included and one from F1 to B1 (4) is not.
     */
    public ArrayList<PersonRequest> personsCanGetIn(int curFloor, boolean up) {
        readLock.lock();
        try {
            ArrayList<PersonRequest> requests = new ArrayList<>();  //可以被带上电梯的乘客
            for (PersonRequest entry : waitingPersons) {
                int toFloorNum = FnMap.floorToNumber(entry.getToFloor());  //目的地楼层转化为数字
                if (FnMap.floorToNumber(entry.getFromFloor()) == curFloor) {  //当前乘客所在楼层是此时电梯所在楼层
                    if ((toFloorNum > curFloor && up) || (toFloorNum < curFloor && !up)) {
                        requests.add(entry);
                    }
                }
            }
            return requests;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The read lock is reentrant, so the nested personsCanGetIn call takes it again without
     * blocking.
     */
    public boolean canOpenForIn(ArrayList<PersonRequest> curPersons, int curFloor,
                                boolean up, boolean open) {
        readLock.lock();
        try {
            ArrayList<PersonRequest> curWaitingPersons = personsCanGetIn(curFloor, up);
            if (curWaitingPersons.isEmpty()) {
                return false;  //电梯没人可以进
            }
            // 6 is the car capacity; if everyone fits, the door can open without a swap.
            if (curPersons.size() + curWaitingPersons.size() <= 6) {
                return true;  //全部都可以进
            } else if (open || !(curPersons.size() == 6)) {
                int waitMax = 0;
                // 100 is the starting value for the minimum; with an empty car the size check
                // below already returns true.
                int curMin = 100;
                for (PersonRequest person : curWaitingPersons) {  //计算出今在等待电梯中优先级的最大值
                    if (person.getPriority() > waitMax) {
                        waitMax = person.getPriority();
                    }
                }
                for (PersonRequest person : curPersons) {  //计算出电梯中的人优先级最小值
                    if (person.getPriority() < curMin) {
                        curMin = person.getPriority();
                    }
                }
                // For example, six riders with lowest priority 10 and a waiter with priority 30
                // give true, because the waiter outranks a rider.
                return curPersons.size() < 6 || waitMax > curMin;
            } else {
                return false;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Holds the write lock while it chooses riders and edits the queue, so the input thread cannot
     * add people halfway through. Calls from the elevator thread, which also holds its own read
     * lock inside personsCanGetIn, are allowed because a thread holding the write lock may also
     * take the read lock.
     */
    public ArrayList<ArrayList<PersonRequest>> getIn(
            boolean open, boolean up, int id,
            ArrayList<PersonRequest> curPersons, int curFloor, Elevator elevator) {
        writeLock.lock();
        try {
            ArrayList<PersonRequest> inPersons = new ArrayList<>();  //待我上电梯的人
            ArrayList<PersonRequest> outPersons = new ArrayList<>();
            ArrayList<ArrayList<PersonRequest>> inOutPersons = new ArrayList<>();
            inOutPersons.add(outPersons);
            inOutPersons.add(inPersons);
            ArrayList<PersonRequest> curWaitingPersons = personsCanGetIn(curFloor, up);
            if (curWaitingPersons.isEmpty()) {
                return inOutPersons;
            }
            //优先级不比电梯里的低的都能进电梯
            //第一步：把所有人能进的人放进去
            //先放人，再考虑open
            ArrayList<PersonRequest> allPersons = new ArrayList<>(curPersons);
            allPersons.addAll(curWaitingPersons);
            // The door opens only once at least one person can board, and the elevator's door
            // state is updated directly.
            if (!open) {
                elevator.setOpenTime(TimableOutput.println("OPEN-"
                        + FnMap.numberToFloor(curFloor)
                        + "-" + id));
                elevator.setOpen(true);
            }
            if (allPersons.size() <= 6) {
                inPersons.addAll(curWaitingPersons);  //全部都上
                waitingPersons.removeAll(inPersons);
            } else {
                // List.sort is stable, so among equal priorities the current riders, listed first,
                // keep their places ahead of waiters.
                allPersons.sort(Comparator.comparingInt(PersonRequest::getPriority).reversed());
                //从大到小排序
                ArrayList<PersonRequest> inElevatorPersons = new ArrayList<>(allPersons.subList(0, 6));
                //选出需要接上电梯的人
                for (PersonRequest person : inElevatorPersons) {  //新上电梯的人
                    if (!curPersons.contains(person)) {
                        inPersons.add(person);
                    }
                }
                for (PersonRequest person : curPersons) {  //优先级比较差的
                    if (!inElevatorPersons.contains(person)) {
                        outPersons.add(person);//需要下的人
                    }
                }
                waitingPersons.removeAll(inPersons);
                for (PersonRequest person : outPersons) {
                    // The bumped rider is queued again as a new request that starts from this
                    // floor and keeps the same destination, id, priority and elevator.
                    PersonRequest newPerson = new PersonRequest(FnMap.numberToFloor(curFloor),
                            person.getToFloor(),
                            person.getPersonId(),
                            person.getPriority(), person.getElevatorId());
                    //因为原来的Request中的fromFloor（旧） 是在电梯里的
                    //因此重新建一个person,把当前楼层作为乘客等待电梯时候的出发楼层
                    waitingPersons.add(newPerson);
                }
            }
            return inOutPersons;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * With block true, blocks until someone waits or input has ended, and returns null only in the
     * latter case. With block false it never blocks and returns null for an empty queue.
     */
    public PersonRequest peekHighestPriorityRequest(boolean block) throws InterruptedException {
        readLock.lock();  //读锁
        try {
            if (block) {
                while (waitingPersons.isEmpty() && !isEnd) {  //场内当前没人在等待电梯且没有输入完成
                    // A read lock cannot be upgraded, so it is released before the write lock is
                    // taken to await the condition.
                    readLock.unlock();
                    writeLock.lock();
                    try {
                        // The check is repeated because the queue or the end flag may change
                        // between dropping the read lock and taking the write lock, and because
                        // await can wake spuriously.
                        while (waitingPersons.isEmpty() && !isEnd) {  //signal写锁唤醒，开始检测下一个人
                            notEmpty.await();
                        }
                    } finally {
                        // The read lock is taken again before the write lock is released, so the
                        // outer check and the stream below always run under a lock.
                        readLock.lock();
                        writeLock.unlock();
                    }
                }
                if (waitingPersons.isEmpty()) {  //说明输入结束了
                    return null;
                }
            }
            // Returns the waiting person with the highest priority, or null when the queue is
            // empty.
            return waitingPersons.stream()
                    .max(Comparator.comparingInt(PersonRequest::getPriority))  //返回等待人中优先级最高的给电梯看
                    .orElse(null);
        } finally {
            readLock.unlock();
        }
    }

    public void setEnd(boolean end) {
        writeLock.lock();
        try {
            this.isEnd = end;  //赋值用
            if (isEnd) {
                // Every blocked waiter is woken so it can see the end and return null.
                notEmpty.signalAll();
            }
        } finally {
            writeLock.unlock();
        }
    }

    public boolean isEnd() {
        return this.isEnd;  //是否读入完成
    }

}
