package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

import java.util.ArrayList;

/**
 * Reply of patrol/app/findPatrolRecordList: the patrol records of the members.
 */
public class RequestPatrolRecordResult extends RequestResult {
    private PatrolRecordList obj;

    public PatrolRecordList getObj() {
        return obj;
    }

    public static class PatrolRecordList {
        private ArrayList<RecordListDataBean> data;

        public ArrayList<RecordListDataBean> getData() {
            return data;
        }
    }
}
