/*
 * Stand-in for the host editor (not served by any registry): one server the editor knows.
 */
package de.dordavan.editor;

public class ServerWrapper {

	private final String description;
	private final String url;
	private final String login;
	private final String password;

	public ServerWrapper(String description, String url, String login, String password) {
		this.description = description;
		this.url = url;
		this.login = login;
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public boolean equals(Object o) {
		return o instanceof ServerWrapper && url.equals(((ServerWrapper) o).url)
				&& login.equals(((ServerWrapper) o).login);
	}

	public int hashCode() {
		return url.hashCode();
	}
}
