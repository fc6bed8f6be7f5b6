package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

import java.util.ArrayList;

/**
 * Reply of patrol/app/getPatrolDetail: the sites of one patrol record.
 */
public class RequestOneRecordResult extends RequestResult {
    private PatrolRecord obj;

    public PatrolRecord getObj() {
        return obj;
    }

    public static class PatrolRecord {
        private ArrayList<RecordDataBean> data;

        public ArrayList<RecordDataBean> getData() {
            return data;
        }
    }
}
