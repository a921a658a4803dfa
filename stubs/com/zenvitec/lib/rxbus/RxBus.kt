/*
 * Stand-in for the maker's RxBus library, which no registry serves: a small event bus on an RxJava
 * subject, with only the members this library calls. Events go to those registered when published.
 */
package com.zenvitec.lib.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

open class RxEvent

object RxBus {
    private val subject = PublishSubject.create<RxEvent>().toSerialized()

    fun publish(event: RxEvent) = subject.onNext(event)

    fun <T : RxEvent> register(eventType: Class<T>): Observable<T> = subject.ofType(eventType)
}
