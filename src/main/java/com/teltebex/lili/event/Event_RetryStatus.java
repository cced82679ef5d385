package com.teltebex.lili.event;

/*用于取消订单返回6001错误码时。*/
public class Event_RetryStatus {
}
