package com.bytedance.ttgame.tob.framework.service.annotation;

/** Marker of a service interface that ServiceManager hands out. */
public interface IService {
}
