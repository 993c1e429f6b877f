package solletro.client.update;

/** A newer version of the mod than the one installed. */
record UpdateInfo(String installedVersion, String latestVersion) {}
