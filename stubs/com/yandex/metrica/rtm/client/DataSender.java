package com.yandex.metrica.rtm.client;

/** Stand-in for AppMetrica RTM (not served): the project names it only as a type. */
public interface DataSender {
}
