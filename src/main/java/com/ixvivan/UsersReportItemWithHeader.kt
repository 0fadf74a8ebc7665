/*
 * Pairs an isHeader flag with an optional title and an optional UsersReportItem.
 */
package com.ixvivan

import com.ixvivan.rest.UsersReportItem

data class UsersReportItemWithHeader(val isHeader: Boolean, val title: String? = null, val report : UsersReportItem? = null)
