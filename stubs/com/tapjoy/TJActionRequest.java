// Stand-in for the offerwall/video ad service's purchase/reward request (the stand-in makes none).
package com.tapjoy;

public interface TJActionRequest {
}
