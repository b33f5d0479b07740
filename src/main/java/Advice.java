/**
 * Actions that Strategy can advise an Elevator thread to take next.
 */
public enum Advice {
    OVER,
    MOVE,
    REVERSE,
    OPEN, //开门，先下客再接客
    WAIT,
    OPENIN  //表示打开电梯门、请求接待乘客进电梯这两个动作，并接待
}
