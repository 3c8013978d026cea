/*
 * Builds the SQL strings the volume package runs, with ids and paths spliced directly into the
 * text.
 */
package app.volume;

final class SqlQueries {
  static String getNonDailyVolumesQuery() {
    return "select * from volume where NOT dailyVolume";
  }

  /**
   * Keeps volumes with id below 10000 plus the one requested id, and only those for sale or with a
   * volumeStatus row from the outer join. For example, volumeId 10007 adds weekly volume 10007.
   */
  static String getVolumesQuery(int volumeId) {
    return "select * from volume left outer join volumeStatus on volume.id = volumeStatus.volumeId" +
        " where (id < 10000 or id = " + volumeId + ") and (forSale or volumeid is NOT null) order by displayOrder";
  }

  /**
   * The data database becomes visible under the schema name puzzleDB.
   */
  static String attachDatabaseQuery(String databasePath) {
    return "ATTACH DATABASE \"" + databasePath + "\" AS puzzleDB";
  }

  static String getPuzzleQuery(int id) {
    return "SELECT * from puzzle where id=" + id;
  }

  static String getPuzzleIdsQuery() {
    return "select id, difficulty from puzzle";
  }

  static String insertVolumeStatusQuery(int volumeId) {
    return "INSERT into volumeStatus values (" + volumeId + ")";
  }

  static String countVolumeStatusQuery(int volumeId) {
    return "SELECT count(*) from volumeStatus where volumeId=" + volumeId;
  }

  static String countAllVolumeStatusQuery() {
    return "SELECT count(*) FROM volumeStatus";
  }

  static String createVolumeStatusTableQuery() {
    return "create table volumeStatus ( volumeId integer primary key );";
  }

}
