/*
 * Reads passenger requests from standard input and hands each PersonRequest to the RequestDesk of
 * the elevator it names. When input runs out, it marks every desk as ended so that blocked
 * elevators wake and can finish. Requests that are not PersonRequest are skipped.
 */
import com.oocourse.elevator1.ElevatorInput;
import com.oocourse.elevator1.PersonRequest;
import com.oocourse.elevator1.Request;

import java.io.IOException;
import java.util.HashMap;

public class InputHandler extends Thread {
    private final HashMap<Integer, RequestDesk> requestDesks;

    public InputHandler(HashMap<Integer, RequestDesk> requestDesks) {
        this.requestDesks = requestDesks;
    }

    @Override
    public void run() {
        ElevatorInput elevatorInput = new ElevatorInput(System.in);

        while (true) {  //一直等待直到测试数据中出现新的乘客移动请求
            Request request = elevatorInput.nextRequest();
            // nextRequest returns null once input is exhausted; ending every desk here is what
            // releases elevators waiting in peekHighestPriorityRequest.
            if (request == null) {
                for (RequestDesk requestDesk : requestDesks.values()) {
                    requestDesk.setEnd(true);  //读取完成置 isEnd=true
                }
                try {
                    elevatorInput.close();
                    break;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                if (request instanceof PersonRequest) {
                    PersonRequest personRequest = (PersonRequest) request;
                    try {
                        // The desk is chosen by the request's own elevator id, which matches the
                        // keys 1..6 built in MainClass.
                        requestDesks.get(personRequest.getElevatorId()).addRequest(personRequest);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
