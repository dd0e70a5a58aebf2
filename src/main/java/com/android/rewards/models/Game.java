/*
 * Immutable game record for the game grid. The five-argument constructor leaves installNeeded
 * false, so only the six-argument one can mark a game as not installed. The grid shows name, while
 * id, name and packageName are what a tap reports.
 */
package com.android.rewards.models;

public class Game {
    private final String id, name, title, packageName, image;
    /**
     * True when the game is not installed yet; the game list marks such games.
     */
    private final boolean installNeeded;

    public Game(String id, String name, String title, String packageName, String image) {
        this(id, name, title, packageName, image, false);
    }

    public Game(String id, String name, String title, String packageName, String image, boolean installNeeded) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.packageName = packageName;
        this.image = image;
        this.installNeeded = installNeeded;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImage() {
        return image;
    }

    public boolean isInstallNeeded() {
        return installNeeded;
    }
}
