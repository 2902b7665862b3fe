package com.volcengine.zeus.activity;

/**
 * Stand-in for the Zeus AppCompat proxy activity (outside code). No AppCompat library is available
 * here, so it behaves as {@link GenerateProxyActivity}.
 */
public class GenerateProxyAppCompatActivity extends GenerateProxyActivity {
}
