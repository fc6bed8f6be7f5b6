/*
 * Reuses IncidentReportActivity unchanged under a separate activity class.
 */
package com.bradalor.hailianphone.business.incident;

public class MailActivity extends IncidentReportActivity {
}
