/*
 * Top-level reply holding result and msg strings, plus the task page in obj.
 */
package com.bradalor.hailianphone.patrol;

public class RequestGetPatrolTaskResult {
    public String msg;
    public RequestGetPatrolTaskObj obj;
    public String result;
}
