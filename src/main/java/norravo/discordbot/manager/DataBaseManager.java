/*
 * Opens one SQLite JDBC connection to the file data.db in the bot folder when constructed and runs
 * raw SQL strings over it, logging each statement before it runs. The constructor picks between
 * creating and connecting by whether the file exists; both paths use the same URL and store the
 * result in the shared connection field that every other method uses. Exceptions are printed, not
 * thrown, so callers see failure only through a false isConnect or a null query result.
 */
package norravo.discordbot.manager;

import norravo.discordbot.DiscordBot;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DataBaseManager {

    private File database;
    private Connection connection;

    public DataBaseManager() {
        this.database = new File(DiscordBot.getFolder(), "data.db");

        if (!hasDataBase())
            createDataBase();
        else
            connectDataBase();
    }

    private boolean hasDataBase() {
        return this.database.exists();
    }

    private void createDataBase() {
        String url = "jdbc:sqlite:" + database.getPath();

        try {
            connection = DriverManager.getConnection(url);

            if (connection != null) {
                connection.getMetaData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isConnect() {
        return connection != null;
    }

    private void connectDataBase() {
        String url = "jdbc:sqlite:" + database.getPath();

        try {
            connection = DriverManager.getConnection(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void disconnectDataBase() {
        try {
            this.connection.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example name "users" and column "id INTEGER" gives CREATE TABLE IF NOT EXISTS users(id
     * INTEGER);
     */
    public void createTable(String name, String column) {
        String execute = "CREATE TABLE IF NOT EXISTS " + name +
                "(" + column + ");";
        runStatement(execute);
    }

    public void runStatement(String execute) {
        DiscordBot.getLogger().info("Run statement: " + execute);
        // Try-with-resources closes the statement once execute returns or throws.
        try (Statement statement = this.connection.createStatement()) {
            statement.execute(execute);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ResultSet runStatementQuery(String execute) {
        DiscordBot.getLogger().info("Run statement: " + execute);
        // The statement is not closed here because closing it would also close the returned
        // ResultSet; null is returned when creating or executing fails.
        try {
            Statement statement = this.connection.createStatement();
            return statement.executeQuery(execute);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
