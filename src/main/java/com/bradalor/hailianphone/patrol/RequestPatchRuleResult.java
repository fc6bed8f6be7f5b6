package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

/**
 * Reply of patrol/app/recordJobBatch (a batch of punch-ins); its callers look at the HTTP status only.
 */
public class RequestPatchRuleResult extends RequestResult {
}
