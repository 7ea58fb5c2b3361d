/* Stand-in for the SQLite plug-in for React Native: it serves only JavaScript, no module here. */
package org.pgsqlite;

import com.facebook.react.shell.MainReactPackage;

public class SQLitePluginPackage extends MainReactPackage {
}
