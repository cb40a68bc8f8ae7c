(: One line per image of the source: the file name to write, the file in images_1.0 and the source. :)
declare namespace img="http://www.dordavan.de/ns/image";

let $source := request:get-parameter("source", "")
for $image in collection("/db/contents/images")/img:image[@source = $source]
order by string($image/@file)
return concat($image/@file, "__xx__", $image/@file, "__xx__", $source)
