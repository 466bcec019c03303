// Stand-in of the app's server: the Android release it offers (answer of GET version).
package server;

record Release(String version, int versionCode, boolean updateWarning, boolean updateForce) {
}
