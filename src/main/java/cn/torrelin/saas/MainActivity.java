/*
 * Adds nothing of its own; the main screen is RNActivity as it stands.
 */
package cn.torrelin.saas;

import cn.i9i9.reactlib.RNActivity;

public class MainActivity extends RNActivity {
}
