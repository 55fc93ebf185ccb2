package com.yandex.metrica.rtm.wrapper;

/** Stand-in for AppMetrica RTM (not served): the project names it only as a type. */
public class j_2 {
}
