/*
 * Base for the data classes: each instance builds its own DBHelper, and subclasses share the
 * static application reference.
 */
package com.telvebex.menu.dal;

import com.telvebex.menu.common.DBHelper;
import com.telvebex.menu.ui.shared.MenuApplication;

public class DalBase {
    protected static MenuApplication menuApp = MenuApplication.getApplicationInstance();
    
    protected DBHelper dbHelper;
    
    public DalBase()
    {
    	dbHelper = new DBHelper();
    }
}
