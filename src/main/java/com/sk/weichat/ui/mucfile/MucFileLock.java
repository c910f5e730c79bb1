package com.sk.weichat.ui.mucfile;

/**
 * Lock object for the app's lazily made singletons.
 */
public class MucFileLock {
}
