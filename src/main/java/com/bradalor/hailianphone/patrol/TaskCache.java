/*
 * Pairs a list of task records with a list of site-list records; the constructor keeps both lists
 * by reference and the two accessors hand back those same lists.
 */
package com.bradalor.hailianphone.patrol;

import java.util.ArrayList;

public class TaskCache {

    private ArrayList<RequestGetPatrolData> task;
    private ArrayList<RequestGetPatrolSiteList> subtask;

    public TaskCache(ArrayList<RequestGetPatrolData> task, ArrayList<RequestGetPatrolSiteList> subtask) {
        this.task = task;
        this.subtask = subtask;
    }

    public ArrayList<RequestGetPatrolData> task() {
        return task;
    }

    public ArrayList<RequestGetPatrolSiteList> subtask() {
        return subtask;
    }

}
