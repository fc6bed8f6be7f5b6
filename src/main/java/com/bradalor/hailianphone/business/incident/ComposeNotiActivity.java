/*
 * Incident report screen reused unchanged under a separate activity class.
 */
package com.bradalor.hailianphone.business.incident;

public class ComposeNotiActivity extends IncidentReportActivity {
}
