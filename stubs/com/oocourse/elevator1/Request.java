// Stands in for the setting's input/output library, com.oocourse.elevator1, which no registry serves.
package com.oocourse.elevator1;

/**
 * The base type of every request that ElevatorInput hands out.
 */
public abstract class Request {
}
