package com.quavozo.logoDesign.app.utils

/**
 * Splits milliseconds into hour, minute and second.millisecond strings; minutes and milliseconds
 * are zero-padded, and hours always get a leading 0. Example: 3723004 gives ("01", "02", "3.004").
 */
fun Long.formatTime(): Triple<String, String,String> {
        //1.毫秒换算成时分秒毫秒
        val H:String
        var M:String
        var S:String

        //换算成小时
        H="0${this/3600000}"
        val forH=this%3600000
        //换算成分钟
        M=(forH/60000).toString()
        val forM=forH%60000
        //换算成秒
        S=(forM/1000).toString()+"."+forM%1000
        //特殊情况下，在数字前填充0
        if(forH/60000.toLong()<10){
            M = "0${forH/60000}"
        }
        if(forM%1000.toLong()<10){
            S = "${forM/1000}.00${forM%1000}"
        }else if(forM%1000.toLong()<100){
            S = "${forM/1000}.0${forM%1000}"
        }
        return Triple(H,M,S)


}
