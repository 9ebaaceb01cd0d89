/*
 * Groups an order id, new status, signature and per-job statuses for one update.
 */
package com.miretor.wingdriver.data

class JobUpdateDTO {
    var id: Long? = null
    var status: OrderStatus? = null
    var signatureDTO: OrderSignatureDTO? = null
    var jobStatuses: List<OrderJobStatusDTO>? = null

}
