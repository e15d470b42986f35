// Stand-in for the WeWork API (not served by any registry): base of requests and answers.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
