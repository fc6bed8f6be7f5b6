/*
 * Holds a page of patrol task records in data, with draw and recordsTotal kept as strings.
 */
package com.bradalor.hailianphone.patrol;

import java.util.ArrayList;

public class RequestGetPatrolTaskObj {
    public ArrayList<RequestGetPatrolData> data;
    public String draw;
    public String recordsTotal;
}
