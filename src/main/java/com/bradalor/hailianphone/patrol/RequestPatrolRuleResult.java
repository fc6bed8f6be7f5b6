package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

/**
 * Reply of patrol/app/findPatrolRuleList; its callers look at the HTTP status only.
 */
public class RequestPatrolRuleResult extends RequestResult {
}
