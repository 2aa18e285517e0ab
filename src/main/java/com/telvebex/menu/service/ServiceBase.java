/*
 * Abstract Service base giving subclasses a static application instance, read once when the class
 * initializes.
 */
package com.telvebex.menu.service;

import android.app.Service;

import com.telvebex.menu.ui.shared.MenuApplication;

public abstract class ServiceBase extends Service {
	protected static MenuApplication menuApp = MenuApplication.getApplicationInstance();
}
