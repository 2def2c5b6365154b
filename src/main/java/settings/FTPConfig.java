/*
 * Holds six FTP connection strings in package-visible fields, null until the six-argument
 * constructor sets them.
 */
package settings;

final class FTPConfig {

	String mHost;
	String mPath;
	String mFilename;
	String mUser;
	String mPassword;
	String mFtpCommands;

	//default constructor
	public FTPConfig() {
		mHost = null;
		mPath = null;
		mFilename = null;
		mUser = null;
		mPassword = null;
		mFtpCommands = null;
	}

	/**
	 * A null argument throws NullPointerException, since new String dereferences it.
	 */
	public FTPConfig(String host, String path, String filename, String user, String password, String ftpCommands) {
		mHost = new String(host);
		mPath = new String(path);
		mFilename = new String(filename);
		mUser = new String(user);
		mPassword = new String(password);
		mFtpCommands = new String(ftpCommands);
	}
}
