// Stand-in for the 7moor chat SDK's ServiceConfig (com.service.moor), which no registry serves.
package com.service.moor.constant

class ServiceConfig {
    var isShowFAQ: Boolean = true
}
