/*
 * Declares the Room queries for the repobean table. The two reads return LiveData that emits again
 * whenever the table changes. The writes run when called, and insertAll is the only one that
 * suspends.
 */
package com.pelnonix.netspeed.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelnonix.netspeed.data.RepoBean

@Dao
interface RepoBeanDao {

    @Query("SELECT * FROM repobean")
    fun getAllRepos(): LiveData<List<RepoBean>>

    @Query("SELECT * FROM repobean where repoId=:id")
    fun getReposById(id: Int): LiveData<List<RepoBean>>

    @Update
    fun update(repo: RepoBean)

    @Delete
    fun delete(repo: RepoBean)

    @Query("DELETE FROM repobean")
    fun deleteAllRepos()

    /**
     * REPLACE means a repo whose primary key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(repo: RepoBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(repos: List<RepoBean>)
}
