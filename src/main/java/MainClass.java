import com.oocourse.elevator1.TimableOutput;

import java.util.HashMap;

/**
 * MainClass.java
 * This is the main class of controlling elevators.
 */

class MainClass {
    public static void main(String[] args) {
        TimableOutput.initStartTimestamp();
        final int numRequestDesks = 6;
        final int numElevatorsPerDesk = 1; // one request desk may have multiple elevators
        HashMap<Integer, RequestDesk> requestDesks = new HashMap<>();  //请求桌容器
        HashMap<Integer, Elevator> elevatorThreads = new HashMap<>();  //电梯线程容器
        // Desk keys 1 to 6 are also the elevator ids that input requests are routed by.
        for (int i = 1; i <= numRequestDesks; i++) {  //每个请求桌一次服务n个电梯
            RequestDesk requestDesk = new RequestDesk();
            requestDesks.put(i, requestDesk);
            for (int j = 0; j < numElevatorsPerDesk; j++) {
                Strategy strategy = new Strategy(requestDesk, 6);  //电梯策略
                // Capacity 6, starting at F1.
                Elevator elevator = new Elevator(i, 6, FnMap.Floor.F1.getNumber(),
                        strategy, requestDesk);  //初始化电梯
                // Keyed by desk number, so a second elevator for the same desk would replace the
                // first here.
                elevatorThreads.put(i, elevator);
            }
        }
        InputHandler inputHandler = new InputHandler(requestDesks);  //处理标准输入
        inputHandler.start();
        for (Elevator elevator : elevatorThreads.values()) {
            elevator.start();
        }
    }
}
