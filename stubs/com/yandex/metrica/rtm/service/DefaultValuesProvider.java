package com.yandex.metrica.rtm.service;

/** Stand-in for AppMetrica RTM (not served): the project names it only as a type. */
public interface DefaultValuesProvider {
}
