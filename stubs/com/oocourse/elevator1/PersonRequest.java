// Stands in for the setting's input/output library, com.oocourse.elevator1, which no registry serves.
package com.oocourse.elevator1;

/**
 * One rider who waits at a floor for the named elevator to take them to another floor.
 */
public class PersonRequest extends Request {
    private final String fromFloor;
    private final String toFloor;
    private final int personId;
    private final int priority;
    private final int elevatorId;

    public PersonRequest(String fromFloor, String toFloor, int personId, int priority,
                         int elevatorId) {
        this.fromFloor = fromFloor;
        this.toFloor = toFloor;
        this.personId = personId;
        this.priority = priority;
        this.elevatorId = elevatorId;
    }

    public String getFromFloor() {
        return fromFloor;
    }

    public String getToFloor() {
        return toFloor;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPriority() {
        return priority;
    }

    public int getElevatorId() {
        return elevatorId;
    }
}
