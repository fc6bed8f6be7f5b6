package com.bradalor.hailianphone.patrol;

import hisense.phone.net.RequestResult;

/**
 * Reply of patrol/app/getRuleDetail; its callers look at the HTTP status only.
 */
public class RequestOneRuleResult extends RequestResult {
}
