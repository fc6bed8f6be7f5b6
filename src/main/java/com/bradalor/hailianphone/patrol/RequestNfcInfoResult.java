package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

/**
 * Reply of patrol/app/getNfcInfo; its callers look at the HTTP status only.
 */
public class RequestNfcInfoResult extends RequestResult {
}
