/*
 * Handles comment trees in which each comment holds its replies in a mutable subComments list.
 * assignSubCommentsToParentComments builds the tree from a flat list, and the other helpers then
 * find, delete, replace, insert or count comments in that tree. Each helper changes the lists in
 * place rather than copying them. Find, delete and replace look only five levels deep, from the
 * top level down to replies of replies four levels below.
 */
package com.cyvotor.android.comments

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.helper.SortCommentsByDate

import java.util.Collections

class CommentsHelper {

  companion object {

    /**
     * Searches depth first, checking each comment before its replies, and returns the first id
     * match. A comment nested deeper than five levels is never found, so the result is null.
     */
    fun findComment(id: Int, comments: ArrayList<Comment>): Comment? {
      for (c in comments) {
        if (c.id == id) {
          return c
        }

        for (subC in c.subComments) {
          if (subC.id == id) {
            return subC
          }

          for (subSubC in subC.subComments) {
            if (subSubC.id == id) {
              return subSubC
            }

            for (subSubSubC in subSubC.subComments) {
              if (subSubSubC.id == id) {
                return subSubSubC
              }

              for (subSubSubSubC in subSubSubC.subComments) {
                if (subSubSubSubC.id == id) {
                  return subSubSubSubC
                }
              }
            }
          }
        }
      }

      return null
    }

    /**
     * A break leaves only the loop whose list was just changed, because advancing a for-each after
     * ArrayList.remove throws ConcurrentModificationException. The enclosing loops keep scanning,
     * and the same five-level limit applies.
     */
    fun deleteCommentFromId(id: Int, comments: ArrayList<Comment>): ArrayList<Comment> {
      for (c in comments) {
        if (c.id == id) {
          comments.remove(c)
          break
        }

        for (subC in c.subComments) {
          if (subC.id == id) {
            c.subComments.remove(subC)
            break
          }

          for (subSubC in subC.subComments) {
            if (subSubC.id == id) {
              subC.subComments.remove(subSubC)
              break
            }

            for (subSubSubC in subSubC.subComments) {
              if (subSubSubC.id == id) {
                subSubC.subComments.remove(subSubSubC)
                break
              }

              for (subSubSubSubC in subSubSubC.subComments) {
                if (subSubSubSubC.id == id) {
                  subSubSubC.subComments.remove(subSubSubSubC)
                  break
                }
              }
            }
          }
        }
      }

      return comments
    }

    /**
     * The match is swapped in at its own index in the list that holds it, so its position among
     * its siblings is kept. The new object brings its own subComments, and the old object's
     * replies are not carried over.
     */
    fun replaceComment(commentToReplace: Comment, comments: ArrayList<Comment>): ArrayList<Comment> {
      for (c in comments) {
        if (c.id == commentToReplace.id) {
          val index = comments.indexOf(c)
          comments[index] = commentToReplace
          break
        }

        for (subC in c.subComments) {
          if (subC.id == commentToReplace.id) {
            val index = c.subComments.indexOf(subC)
            c.subComments[index] = commentToReplace
            break
          }

          for (subSubC in subC.subComments) {
            if (subSubC.id == commentToReplace.id) {
              val index = subC.subComments.indexOf(subSubC)
              subC.subComments[index] = commentToReplace
              break
            }

            for (subSubSubC in subSubC.subComments) {
              if (subSubSubC.id == commentToReplace.id) {
                val index = subSubC.subComments.indexOf(subSubSubC)
                subSubC.subComments[index] = commentToReplace
                break
              }

              for (subSubSubSubC in subSubSubC.subComments) {
                if (subSubSubSubC.id == commentToReplace.id) {
                  val index = subSubSubC.subComments.indexOf(subSubSubSubC)
                  subSubSubC.subComments[index] = commentToReplace
                  break
                }
              }
            }
          }
        }
      }

      return comments
    }

    /**
     * Recurses with no depth limit. At each level it appends to the first comment whose id equals
     * parentId. A match found inside a recursive call does not stop the loop over the later
     * siblings.
     */
    fun addSubCommentToComments(subComment: Comment, comments: ArrayList<Comment>) {
      for (c in comments) {
        if (subComment.parentId == c.id) {
          c.subComments.add(subComment)
          break
        } else if (!c.subComments.isEmpty()) {
          addSubCommentToComments(subComment, c.subComments)
        }
      }
    }

    /**
     * Counts every comment at every depth. For example, two top-level comments, one with three
     * replies, one of which has one reply, give 2 + 3 + 1 = 6.
     */
    fun getCommentsCounts(comments: ArrayList<Comment>): Int {
      var count = 0
      if (!comments.isEmpty()) {
        count = comments.size
        for (c in comments) {
          if (!c.subComments.isEmpty())
            count += getCommentsCounts(c.subComments)
        }
      }
      return count
    }

    /**
     * Builds the tree from a flat list. For a flat list [A(id 1, level 1), B(id 2, parent 1), C(id
     * 3, parent 2)], the result is [A] with A.sub = [B] and B.sub = [C]. Children are appended to
     * any replies already present, so running this twice on the same objects adds each child
     * again.
     */
    fun assignSubCommentsToParentComments(comments: ArrayList<Comment>): ArrayList<Comment> {
      val assignedComments = ArrayList<Comment>()

      for (c in comments) {
        val subComments = getSubComments(c.id, comments)
        c.subComments.addAll(subComments)
        Collections.sort(c.subComments, SortCommentsByDate())
      }

      val level1Comments = ArrayList<Comment>()
      for (c in comments) {
        if (c.level == 1) {
          level1Comments.add(c)
        }
      }

      for (level1Comment in level1Comments) {
        assignedComments.add(level1Comment)
      }

      // With no level-1 comments, the flat input list is returned, though its subComments have
      // already been filled.
      return if (!assignedComments.isEmpty()) assignedComments else comments
    }

    /**
     * A linear scan per parent, so building the whole tree costs n² comparisons for n comments.
     */
    private fun getSubComments(parentId: Int, comments: ArrayList<Comment>): ArrayList<Comment> {
      val subComments = ArrayList<Comment>()
      for (c in comments) {
        if (c.parentId == parentId) {
          subComments.add(c)
        }
      }

      return subComments
    }
  }
}
