package pl.com.dorlalor.secapp.websocket.commandArgs;

/**
 * Mode the application runs in. The names are the values of the appType option and of
 * UserConfiguration.AppletType, converted with valueOf.
 */
public enum AppConfigType {
	SERVER,
	DESKTOP,
	CERTSIGN
}
